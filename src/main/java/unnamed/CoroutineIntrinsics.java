/*
 * The answer of a suspending step that will resume its caller later.
 */
package unnamed;

public enum CoroutineIntrinsics {
    COROUTINE_SUSPENDED
}
