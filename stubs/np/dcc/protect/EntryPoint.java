// Stand-in for the code protector's loader np.dcc.protect.EntryPoint (it loaded the native bodies of the
// protected classes; not served): does nothing, the bodies are Java here.
package np.dcc.protect;

public class EntryPoint {

    private EntryPoint() {
    }

    public static void stub(int index) {
    }
}
