/*
 * Exposes the SharedInstance singleton as a constant, fetched once at class initialization.
 */
package app.perf;

import component.PerfComponent;

import shared.SharedInstance;

public final class ConfigDefaults implements PerfComponent {
    public static final SharedInstance defaults = SharedInstance.getInstance();
}
