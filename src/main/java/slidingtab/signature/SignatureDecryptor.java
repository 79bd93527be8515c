package slidingtab.signature;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

/**
 * Runs the cipher code taken from a player script with Rhino, in interpreted mode. The code is a
 * script whose value is the cipher function, for example
 * "var Xy={...};var ab=function(a){...};ab".
 */
public class SignatureDecryptor {

    private String code;

    public SignatureDecryptor(String code) {
        this.code = code;
    }

    /**
     * Returns the deciphered signature, or null when the code fails or is not a function.
     */
    public String decrypt(String encryptedSignature) {
        Context context = Context.enter();

        try {
            // Interpreted mode, since no class files can be generated at run time on Android.
            context.setOptimizationLevel(-1);
            Scriptable scope = context.initStandardObjects();

            Object function = context.evaluateString(scope, this.code, "player", 1, null);
            if (!(function instanceof Function)) {
                return null;
            }

            Object result = ((Function) function).call(context, scope, scope, new Object[] { encryptedSignature });
            return Context.toString(result);
        } catch (RhinoException e) {
            return null;
        } finally {
            Context.exit();
        }
    }

}
