// Stand-in for the LINE SDK's LineAuthenticationParams (com.linecorp.linesdk.auth): the scopes
// a login asks for.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LineAuthenticationParams {

    private final List<Scope> scopes;

    private LineAuthenticationParams(List<Scope> scopes) {
        this.scopes = scopes;
    }

    List<Scope> getScopes() {
        return scopes;
    }

    /**
     * In this stub the Builder sets only scopes, while the LINE SDK's also sets a nonce and a bot
     * prompt.
     */
    public static final class Builder {
        private List<Scope> scopes = Collections.emptyList();

        public Builder scopes(List<Scope> scopes) {
            this.scopes = new ArrayList<>(scopes);
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(scopes);
        }
    }
}
