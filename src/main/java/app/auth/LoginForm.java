/*
 * Stores a username and password in the inherited fields map of a named form, and forwards name,
 * params, fields and two validators to a visitor.
 */
package app.auth;

import contracts.Validator;
import contracts.Visitable;
import forms.Form;
import forms.FormVisitor;

public class LoginForm extends Form implements Visitable {
    public LoginForm(String name, String username, String password) {
        super(name);

        // Credentials go into the fields map, not the params map
        fields.put("username", username);
        fields.put("password", password);
    }

    @Override
    public void visit(FormVisitor visitor,
                      Validator<String> firstValidator,
                      Validator<String> secondValidator) {
        // A visitor finds the credentials in fields, since this constructor adds nothing to
        // params.
        visitor.visit(this.name, this.params, this.fields, firstValidator, secondValidator);
    }
}
