/*
 * Four named data-source choices; the enum itself carries no behaviour.
 */
package de.fenrevia.funke_newsapp.data.app.repository;

public enum DataSourceStrategy {
    CLOUD_ONLY,
    ANY,
    CACHE_ONLY,
    TEST_DISK_ONLY
}
