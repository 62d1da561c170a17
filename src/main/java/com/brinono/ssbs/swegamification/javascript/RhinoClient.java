/*
 * Runs script files in a Rhino JavaScript engine with a set of Java objects exposed as globals.
 * getInstance creates a client, enters a Context and builds the standard scope through init, then
 * registers each bridge object by name. invoke evaluates a whole file in that shared scope, looks
 * up a top-level function by name and calls it. exit leaves the Context; Rhino ties an entered
 * Context to its thread, so it should be called on the thread that ran init.
 */
package com.brinono.ssbs.swegamification.javascript;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class RhinoClient {
    /**
     * Defines a console object in the scope so that console.log(msg) in scripts forwards to the
     * Logger global. Logger must therefore be set before this source is evaluated.
     */
    private static final String CONSOLE_LOG_JS = "var console = { " +
            " log: function (msg) { " +
            "   Logger.d(msg); " +
            " }" +
            "};";
    private Context mContext;
    private Scriptable mScope;

    /**
     * Not a singleton: each call builds a new client with its own Context and scope, and each
     * client needs exit.
     */
    public static RhinoClient getInstance() {
        RhinoClient client = new RhinoClient();
        client.init();
        client.addJavaToJS("ConnectionProxy", new JSDBConnection());
        client.addJavaToJS("FileUtils", new JSFileUtils());
        client.addJavaToJS("SyncProxy", new JSSyncConnection());
        client.addJavaToJS("AppInfoProvider", new JSAppInfoProvider());
        client.addJavaToJS("Logger", new JSLogger());
        client.addJavaToJS("BubbleNotifier", new JSBubbleNotifier());

        return client;
    }

    public void init() {
        mContext = Context.enter();
        // Level -1 makes Rhino interpret scripts instead of compiling them to JVM bytecode.
        mContext.setOptimizationLevel(-1);
        mScope = mContext.initStandardObjects();

        //evaluate console.log()
        Object wrappedOut = Context.javaToJS(new JSLogger(), mScope);
        ScriptableObject.putProperty(mScope, "Logger", wrappedOut);
        mContext.evaluateString(mScope, CONSOLE_LOG_JS, "JavaScript", 1, null);
    }

    public void addJavaToJS(String name, Object object) {
        // javaToJS wraps the object so its public methods can be called from script under the
        // given global name. An existing global with the same name is replaced.
        Object wrappedOut = Context.javaToJS(object, mScope);
        ScriptableObject.putProperty(mScope, name, wrappedOut);
    }

    /**
     * Each call evaluates the whole file again, so top-level statements run every time. If
     * functionName is undefined or not a function, for example because the lookup returns
     * Scriptable.NOT_FOUND, the result stays null. Script errors are not caught here and reach the
     * caller, but the reader is closed either way.
     */
    public Object invoke(File file, String functionName) throws IOException {
        Object result = null;
        FileReader reader = new FileReader(file);
        try {
            mContext.evaluateReader(mScope, reader, "JavaScript", 1, null);
            Object fObj = mScope.get(functionName, mScope);
            if (fObj instanceof Function) {
                Function f = (Function) fObj;
                result = f.call(mContext, mScope, mScope, new Object[]{});
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same as the no-argument invoke, but passes args through to the function unchanged.
     */
    public Object invoke(File file, String functionName, Object[] args) throws IOException {
        Object result = null;
        FileReader reader = new FileReader(file);
        try {
            mContext.evaluateReader(mScope, reader, "JavaScript", 1, null);
            Object fObj = mScope.get(functionName, mScope);
            if (fObj instanceof Function) {
                Function f = (Function) fObj;
                result = f.call(mContext, mScope, mScope, args);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Converts a script result using JavaScript rules. For example, the script value 0 gives false
     * and the string "0" gives true.
     */
    public static boolean toBoolean(Object object) {
        return Context.toBoolean(object);
    }

    public static double toNumber(Object object) {
        return Context.toNumber(object);
    }

    public static String toString(Object object) {
        return Context.toString(object);
    }

    public void exit() {
        Context.exit();
    }
}
