/*
 * Builds a named form that carries a username and an email in the inherited params map, then
 * forwards name, params, fields and both validators to a visitor when visited.
 */
package app.auth;

import contracts.Validator;
import contracts.Visitable;
import forms.Form;
import forms.FormVisitor;

public class UsernameEmailForm extends Form implements Visitable {
    public UsernameEmailForm(String name, String username, String email) {
        super(name);

        params.put("username", username);
        params.put("email", email);
    }

    @Override
    public void visit(FormVisitor visitor,
                      Validator<String> firstValidator,
                      Validator<String> secondValidator) {
        visitor.visit(this.name, this.params, this.fields, firstValidator, secondValidator);
    }
}
