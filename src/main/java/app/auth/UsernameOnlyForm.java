/*
 * Builds a named form with a username in the inherited params map. Unlike the other auth forms, it
 * visits through a visitor overload that takes no fields map.
 */
package app.auth;

import contracts.Validator;
import contracts.Visitable;
import forms.Form;
import forms.FormVisitor;

public class UsernameOnlyForm extends Form implements Visitable {
    public UsernameOnlyForm(String name, String username) {
        super(name);

        params.put("username", username);
    }

    @Override
    public void visit(FormVisitor visitor,
                      Validator<String> firstValidator,
                      Validator<String> secondValidator) {
        // Only the name, params and the two validators reach the visitor, so anything in the
        // inherited fields map is not passed on.
        visitor.visit(this.name, this.params, firstValidator, secondValidator);
    }
}
