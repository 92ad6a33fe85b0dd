/*
 * Common base for the web service classes. A subclass passes a method, path and optional JSON body
 * to call, which sends one HttpURLConnection request. The outcome is either an error recorded on
 * this object or the parsed JSON handed to the subclass's parse. Callers therefore check the error
 * code and message after call returns, and only then read the subclass's getters. Transport
 * failures are thrown instead: SSL problems as RentCafeCertificateException, other I/O and JSON
 * errors as RentCafeResidentException.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.webservices;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evremex.systems.rentcafe.resident.cw.vertus.R;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.cw.vertus.utils.Common;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.net.ssl.SSLException;

/**
 * The web service calls' common part: it makes the HTTP call to the server named by the
 * web_service_url setting and keeps the error code and message of the answer.
 */
public abstract class WebServiceBase
{
    /**
     * A four-digit year, month and day, a literal T, then 24-hour time to the second, with no zone
     * or fraction.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * null means no code has been set; call sets it only on a 401.
     */
    private Common.WebServiceErrorCode mErrorCode = null;
    private String mErrorMessage = "";

    public Common.WebServiceErrorCode getErrorCode()
    {
        return mErrorCode;
    }

    public void setErrorCode(Common.WebServiceErrorCode errorCode)
    {
        mErrorCode = errorCode;
    }

    /** The server's error message; "" when there was none. */
    public String getErrorMessage()
    {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        mErrorMessage = errorMessage;
    }

    /** Reads a successful answer. */
    protected abstract void parse(JSONObject response) throws JSONException;

    /**
     * Calls the server. A 401 sets TIMEOUT_ERROR, any other failed answer sets the error message
     * from its body, and a successful one is handed to {@link #parse}.
     */
    protected void call(Context context, String method, String path, JSONObject body)
            throws RentCafeResidentException, RentCafeCertificateException
    {
        // The base comes from the web_service_url preference, falling back to the string resource,
        // and is read again on every call. The path is appended as is, so the base must end with a
        // slash for paths such as notifications to join correctly.
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("web_service_url", context.getString(R.string.web_service_url));
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            // Connecting may take up to 15 seconds and each read up to 30. A timeout arrives as an
            // IOException, and so as RentCafeResidentException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            // Output is turned on only for a non-null body; a GET passes null, so nothing is
            // written.
            if (body != null)
            {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream())
                {
                    // Opening the output stream connects and sends the request, so the content
                    // type has to be set before this point.
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }

            // getResponseCode waits for the answer. Integer division makes every status from 200
            // to 299 count as success; for example, 204 / 100 is 2.
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                mErrorCode = Common.WebServiceErrorCode.TIMEOUT_ERROR;
            }
            else if (status / 100 != 2)
            {
                // The error body must be JSON, or the JSONException is rethrown as
                // RentCafeResidentException. Its message field is used, or the HTTP reason phrase
                // when that field is missing.
                mErrorMessage = new JSONObject(read(connection.getErrorStream())).optString("message", connection.getResponseMessage());
            }
            else
            {
                // Only a successful answer reaches the subclass's parse, and any JSONException
                // that parse throws is rethrown like a transport error.
                parse(new JSONObject(read(connection.getInputStream())));
            }
        }
        catch (SSLException ex)
        {
            // SSLException extends IOException, so this handler has to come before the IOException
            // one; Java rejects the reverse order. It lets callers treat certificate trouble apart
            // from general failures.
            throw new RentCafeCertificateException(ex);
        }
        catch (IOException | JSONException ex)
        {
            throw new RentCafeResidentException(ex.getMessage(), ex);
        }
        finally
        {
            // connection stays null when the URL is malformed or openConnection fails, so only an
            // opened connection is disconnected.
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /** The calendar of a server date, or null when the server gave none. */
    protected static Calendar parseDate(String text) throws JSONException
    {
        // A null or empty text is a missing date, not an error, so entries without one keep a null
        // Calendar.
        if (text == null || text.isEmpty())
        {
            return null;
        }
        try
        {
            Calendar calendar = Calendar.getInstance();
            // A new SimpleDateFormat is made on each call because that class is not thread-safe.
            // Locale.US keeps parsing independent of the device language, and the result is read
            // in the device's default time zone.
            calendar.setTime(new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(text));
            return calendar;
        }
        catch (ParseException ex)
        {
            // Rethrowing as JSONException makes a bad date fail the whole parse like any other
            // malformed field.
            throw new JSONException("Bad date: " + text);
        }
    }

    private static String read(InputStream in) throws IOException
    {
        // The try-with-resources closes the stream it was given, even when a read fails.
        try (InputStream stream = in)
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = stream.read(buffer)) != -1; )
            {
                out.write(buffer, 0, count);
            }
            // The bytes are collected first and decoded once as UTF-8, so a multi-byte character
            // split across two 4096-byte reads stays whole.
            return out.toString("UTF-8");
        }
    }
}
