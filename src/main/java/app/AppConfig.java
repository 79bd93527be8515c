package app;

import app.router.NullUrlMatcher;
import app.router.UrlMatcher;

public class AppConfig{
    UrlMatcher provider = new NullUrlMatcher();

    private AppConfig(){
    }

    public AppConfig(AppConfig copy){
        this.provider = copy.provider;
    }
    /* URL matcher */

    public UrlMatcher getProvider(){
        return provider;
    }

    public static class Builder {
        private AppConfig config;
        public Builder(){
            config = new AppConfig();
        }
        public Builder(AppConfig base){
            config = new AppConfig(base);
        }

        public Builder withProvider(UrlMatcher matcher){
            config.provider = matcher == null ? new NullUrlMatcher() : matcher;
            return this;
        }
        public AppConfig build(){
            return new AppConfig(config);
        }
    }
}
