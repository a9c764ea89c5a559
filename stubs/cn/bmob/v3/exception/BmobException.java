/*
 * Stand-in for the Bmob cloud SDK's exception (cn.bmob.v3), which no registry serves.
 */
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    public BmobException(String message) {
        super(message);
    }
}
