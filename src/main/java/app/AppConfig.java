/*
 * Configuration holding the URL matcher, created through its Builder. The matcher defaults to
 * NullUrlMatcher, and build returns a copy, so later builder calls do not change configs already
 * built.
 */
package app;

import app.router.NullUrlMatcher;
import app.router.UrlMatcher;

public class AppConfig{
    UrlMatcher urlMatcher = new NullUrlMatcher();

    private AppConfig(){
    }

    public AppConfig(AppConfig copy){
        this.urlMatcher = copy.urlMatcher;
    }
    /* URL matcher */

    public UrlMatcher getUrlMatcher(){
        return urlMatcher;
    }

    public static class Builder {
        private AppConfig config;
        public Builder(){
            config = new AppConfig();
        }
        public Builder(AppConfig base){
            config = new AppConfig(base);
        }

        public Builder withUrlMatcher(UrlMatcher matcher){
            // A null matcher is replaced with NullUrlMatcher, so getUrlMatcher never returns null.
            config.urlMatcher = matcher == null ? new NullUrlMatcher() : matcher;
            return this;
        }
        public AppConfig build(){
            return new AppConfig(config);
        }
    }
}
