/*
 * Builds a named form that holds a username, password and email in the inherited params map. When
 * visited, it passes its name, params, fields and both string validators to the visitor.
 */
package app.auth;

import contracts.Validator;
import contracts.Visitable;
import forms.Form;
import forms.FormVisitor;

public class CredentialsForm extends Form implements Visitable {
    public CredentialsForm(String name, String username, String password, String email) {
        super(name);

        params.put("username", username);
        params.put("password", password);
        params.put("email", email);
    }

    @Override
    public void visit(FormVisitor visitor,
                      Validator<String> firstValidator,
                      Validator<String> secondValidator) {
        visitor.visit(this.name, this.params, this.fields, firstValidator, secondValidator);
    }
}
