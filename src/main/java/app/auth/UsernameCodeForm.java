/*
 * Builds a named form with a username and a code in the inherited params map, with the code under
 * the key "codice". It forwards name, params, fields and two validators to a visitor.
 */
package app.auth;

import contracts.Validator;
import contracts.Visitable;
import forms.Form;
import forms.FormVisitor;

public class UsernameCodeForm extends Form implements Visitable {
    public UsernameCodeForm(String name, String username, String code) {
        super(name);

        params.put("username", username);
        params.put("codice", code);
    }

    @Override
    public void visit(FormVisitor visitor,
                      Validator<String> firstValidator,
                      Validator<String> secondValidator) {
        visitor.visit(this.name, this.params, this.fields, firstValidator, secondValidator);
    }
}
