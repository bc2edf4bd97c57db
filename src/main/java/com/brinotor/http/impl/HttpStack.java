/*
 * Abstracts the transport: implementations send the request and report any failure as
 * HttpException instead of an I/O exception.
 */
package com.brinotor.http.impl;

import com.brinotor.http.Request;
import com.brinotor.http.exception.HttpException;

import org.apache.http.HttpResponse;

/**
 * Sends one Request and hands back the server's response.
 */
public interface HttpStack {

	HttpResponse performRequest(Request request) throws HttpException;
}
