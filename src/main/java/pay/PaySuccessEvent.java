/*
 * A marker event class with no fields or methods.
 */
package pay;

public class PaySuccessEvent {
}
