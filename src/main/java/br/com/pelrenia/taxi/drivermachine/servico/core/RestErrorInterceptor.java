/*
 * OkHttp interceptor that lets the request run, then turns error statuses into exceptions carrying
 * the response body text. Ten specific codes map to their own exception types. Any other status of
 * 400 or more becomes a RestNetworkException with the code, and lower codes return the response
 * untouched.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

import br.com.pelrenia.taxi.drivermachine.exceptions.RestNetworkExceptions.BadGateway;
import br.com.pelrenia.taxi.drivermachine.exceptions.RestNetworkExceptions.BadRequest;
import br.com.pelrenia.taxi.drivermachine.exceptions.RestNetworkExceptions.Conflict;
import br.com.pelrenia.taxi.drivermachine.exceptions.RestNetworkExceptions.Forbidden;
import br.com.pelrenia.taxi.drivermachine.exceptions.RestNetworkExceptions.InternalServerError;
import br.com.pelrenia.taxi.drivermachine.exceptions.RestNetworkExceptions.MethodNotAllowed;
import br.com.pelrenia.taxi.drivermachine.exceptions.RestNetworkExceptions.NotFound;
import br.com.pelrenia.taxi.drivermachine.exceptions.RestNetworkExceptions.RestNetworkException;
import br.com.pelrenia.taxi.drivermachine.exceptions.RestNetworkExceptions.ServiceUnavailable;
import br.com.pelrenia.taxi.drivermachine.exceptions.RestNetworkExceptions.TooManyRequestsException;
import br.com.pelrenia.taxi.drivermachine.exceptions.RestNetworkExceptions.Unauthorized;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RestErrorInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Response response = chain.proceed(request);

        // Each case reads the body with string(), which consumes it. The caller gets the
        // exception, not the response.
        switch (response.code()) {
            case 400:
                throw new BadRequest(response.body().string());
    
            case 401:
                throw new Unauthorized(response.body().string());
    
            case 403:
                throw new Forbidden(response.body().string());
    
            case 404:
                throw new NotFound(response.body().string());
    
            case 405:
                throw new MethodNotAllowed(response.body().string());
    
            case 409:
                throw new Conflict(response.body().string());
    
            case 429:
                throw new TooManyRequestsException(response.body().string());
    
            case 500:
                throw new InternalServerError(response.body().string());
    
            case 502:
                throw new BadGateway(response.body().string());
    
            case 503:
                throw new ServiceUnavailable(response.body().string());
        }
    
        // Covers error codes not listed above, such as 418 or 504, and keeps the numeric code.
        if (response.code() >= 400) {
            throw new RestNetworkException(response.code(), response.body().string(), "Response error");
        }    
        
        return response;
    }
}
