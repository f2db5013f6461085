// Stand-in for the GeeTest captcha v4 SDK's config (com.geetest.captcha), which is not served: it
// keeps what the builder is given; GTCaptcha4Client reads the language.
package com.geetest.captcha;

public class GTCaptcha4Config {
    /**
     * debug, timeOut and canceledOnTouchOutside are only stored and nothing here reads them,
     * unlike the GeeTest SDK.
     */
    boolean debug;
    String language;
    int timeOut;
    boolean canceledOnTouchOutside;

    public static class Builder {
        private final GTCaptcha4Config config = new GTCaptcha4Config();

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setLanguage(String language) {
            config.language = language;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            config.timeOut = timeOut;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceled) {
            config.canceledOnTouchOutside = canceled;
            return this;
        }

        public GTCaptcha4Config build() {
            return config;
        }
    }
}
