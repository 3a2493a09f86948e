/*
 * Builds a named form with only a username in the inherited params map, and forwards name, params,
 * fields and two validators to a visitor.
 */
package app.auth;

import contracts.Validator;
import contracts.Visitable;
import forms.Form;
import forms.FormVisitor;

public class UsernameForm extends Form implements Visitable {
    public UsernameForm(String name, String username) {
        super(name);

        params.put("username", username);
    }

    @Override
    public void visit(FormVisitor visitor,
                      Validator<String> firstValidator,
                      Validator<String> secondValidator) {
        visitor.visit(this.name, this.params, this.fields, firstValidator, secondValidator);
    }
}
