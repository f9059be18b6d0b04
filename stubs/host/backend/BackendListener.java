// Part of the backend stand-in (see Backend): surefire's run listener, so `mvn test` starts the server itself.
package backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class BackendListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        Backend.start();
    }
}
