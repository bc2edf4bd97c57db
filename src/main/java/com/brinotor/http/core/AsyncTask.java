package com.brinotor.http.core;

/**
 * The background task RequestHandler runs on. The platform AsyncTask does the work.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
