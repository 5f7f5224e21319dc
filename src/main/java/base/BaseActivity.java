package base;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's own screens that host fragments and dialogs. */
public class BaseActivity extends AppCompatActivity {
}
