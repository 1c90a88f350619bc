/*
 * Maps API login and user models to app models by serialising each to JSON and parsing it back, so
 * a field carries over only when both classes use the same JSON name. The overload is chosen by
 * the argument's static type.
 */
package de.fenrevia.funke_newsapp.data.app.transformer;

import de.fenrevia.funke_newsapp.component.module.JsonModule;
import de.fenrevia.funke_newsapp.data.api.model.login.ApiLogin;
import de.fenrevia.funke_newsapp.data.api.model.user.ApiUser;
import de.fenrevia.funke_newsapp.data.app.model.login.Login;
import de.fenrevia.funke_newsapp.data.app.model.user.User;

public class UserTransformer {
    public static Login transform(JsonModule jsonModule, ApiLogin apiLogin) {
        String apiLoginJsonString = jsonModule.toJson(apiLogin);
        return jsonModule.fromJson(apiLoginJsonString, Login.class);
    }

    public static User transform(JsonModule jsonModule, ApiUser apiUser) {
        String apiUserJsonString = jsonModule.toJson(apiUser);
        return jsonModule.fromJson(apiUserJsonString, User.class);
    }
}
