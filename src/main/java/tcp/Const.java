/*
 * Socket timing constants shared by the package, fixed at compile time.
 */
package tcp;

public class Const {

    public static final int SOCKET_TIMOUT = 5000;
    public static final int SOCKET_READ_TIMOUT = 2000;
    public static final int SOCKET_SLEEP_SECOND = 1;
    public static final int SOCKET_HEART_SECOND = 3;
}
