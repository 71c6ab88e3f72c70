package config;

import app.constants.StringConstants;

/**
 * Base URL that the bundled catalogue's picture paths (InnerDatabase) are appended to: the same
 * server setting as RetrofitHelper's, StringConstants.SERVER_HOST.
 */
public final class UrlConfig {
    public static final String RESOURCE_URL = StringConstants.SERVER_HOST;

    private UrlConfig() {
    }
}
