/*
 * Creates scopes, launches tasks in them and cancels them. A task launched in a cancelled scope
 * does not run.
 */
package unnamed;

import java.util.function.Consumer;

public final class ChannelFactory {
    public static ListenScope createScope(ListenScope context) {
        return context;
    }

    public static void launch(ListenScope scope, Object context, Consumer<ListenScope> block, int start) {
        scope.executor.execute(() -> {
            if (!scope.job.cancelled) block.accept(scope);
        });
    }

    public static void cancel(ListenScope scope) {
        scope.job.cancel();
    }
}
