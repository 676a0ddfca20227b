package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/**
 * The screen-stack rules the screens rely on, run through AppContext with a screen handler that,
 * like StateManager, shows one screen per state id and passes the id to its updateState.
 */
public class AppContextStackTest {

    static final class Screen extends AppHarness.BlankScreen {
        int shownState = -1;
        public void updateState(int state) { shownState = state; }
        public void cleanup() { }
    }

    static final class Handler extends ScreenHandler {
        final Hashtable screens = new Hashtable();
        Screen screenFor(int id) {
            Screen s = (Screen) screens.get(new Integer(id));
            if (s == null) {
                s = new Screen();
                screens.put(new Integer(id), s);
            }
            return s;
        }
        public void show(int id) {
            state = id;
            screen = screenFor(id);
            screen.updateState(id);
        }
        public void setActive(boolean active) { }
    }

    private AppContext app;
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        setStatic("instance", null);
        handler = new Handler();
        setStatic("stateManager", handler);
        app = AppContext.getInstance();
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field f = AppContext.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void pushThenBackReturnsToTheScreenAndStateItLeft() {
        app.setNextState(1);
        app.navigateTo(13);
        assertEquals(1, app.previousStateId);
        assertEquals(1, app.getScreenCount());

        app.goBack();
        assertSame(handler.screenFor(1), handler.getScreen());
        assertEquals(1, app.currentStateId);
        assertEquals(1, handler.screenFor(1).shownState);
        assertEquals(0, app.getScreenCount());
    }

    @Test
    public void popToStateUnwindsToIt() {
        app.setNextState(1);
        app.navigateTo(2);
        app.navigateTo(13);
        app.navigateTo(66);

        app.popToState(2);
        assertSame(handler.screenFor(2), handler.getScreen());
        assertEquals(2, app.currentStateId);
        assertEquals(1, app.getScreenCount());
    }

    @Test
    public void replaceKeepsThePreviousStateId() {
        app.setNextState(1);
        app.navigateTo(35);
        app.setNextState(36);
        assertEquals(36, app.currentStateId);
        assertEquals(1, app.previousStateId);
        assertEquals(1, app.getScreenCount());
        assertSame(handler.screenFor(36), handler.getScreen());
    }
}
