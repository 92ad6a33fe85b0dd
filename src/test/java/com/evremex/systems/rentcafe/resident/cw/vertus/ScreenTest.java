package com.evremex.systems.rentcafe.resident.cw.vertus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the screen tests share: the stand-in server on stubs/data.json, waiting for the web work,
 * and reading what a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest
{
    protected StandInServer server;

    /** Starts the stand-in on a free port and points the app's web_service_url setting at it. */
    protected void startServer() throws Exception
    {
        server = StandInServer.start(0, new File("stubs/data.json"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("web_service_url", "http://localhost:" + server.getPort() + "/").commit();
    }

    @After
    public void stopServer()
    {
        if (server != null)
        {
            server.stop();
        }
    }

    /** Runs the main looper, its clock going on, until the condition holds, for ten seconds at the most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20))
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
            {
                return;
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The texts of the shown text views below the view, a line each. */
    public static String texts(View view)
    {
        if (!view.isShown())
        {
            return "";
        }
        if (view instanceof TextView)
        {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? text + "\n" : "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
