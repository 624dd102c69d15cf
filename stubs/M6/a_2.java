// Stand-in for the POS Laranja printer SDK's result callback: the real SDK drives the built-in
// thermal printer of the device, which no registry serves. Only the members the app calls.
package M6;

public interface a_2 {

    void i(int code, String msg);

    void e(boolean result);

    void d(String s);
}
