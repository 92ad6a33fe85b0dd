package com.evremex.systems.rentcafe.resident.cw.vertus.classes;

/**
 * The server's certificate could not be trusted.
 */
public class RentCafeCertificateException extends Exception
{
    public RentCafeCertificateException(Throwable cause)
    {
        super(cause);
    }
}
