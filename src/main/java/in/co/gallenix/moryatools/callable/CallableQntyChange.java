/*
 * Callback contract with one argument-free method that implementers run when asked.
 */
package in.co.gallenix.moryatools.callable;

public interface CallableQntyChange {

    void TotalQnty();
}
