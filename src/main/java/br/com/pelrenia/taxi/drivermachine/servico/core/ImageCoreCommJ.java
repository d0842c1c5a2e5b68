/*
 * Fetches binary data with a GET through the async HTTP client and hands it to the caller's
 * ICallback. Success and failure both run decodeResult, which hides progress, lets the subclass
 * turn the raw bytes into a Serializable, and passes the result and the error text together.
 * running is cleared afterwards. Subclasses supply the conversion through the abstract
 * prepareToReceive(Object), and the retry count is 0.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;

import com.loopj.android.http.BinaryHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;

public abstract class ImageCoreCommJ extends CoreCommJ {
	
	public ImageCoreCommJ(Context ctx, ICallback callback, String url) {
        super(ctx, callback, url, true);
	}
	
	@Override
	protected void startComm() {
			running = true;

            //faz a chamada assincrona
			responseHandler = new BinaryHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] resposta) {
					decodeResult(resposta, null);

					running = false;
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] resposta,Throwable error) {
					decodeResult(resposta, error);

					running = false;
				}
				
				@Override
				public void onStart() {
					ImageCoreCommJ.this.progress();
				}
				
				private void decodeResult(byte[] resposta, Throwable error) {
					hideProgress();

                    // A byte[] is not a String, so this call resolves to the abstract Object
                    // overload, never to the String one that returns null.
                    Serializable resultado = prepareToReceive(resposta);
					
					// A failure without a message is named by its class, so it never reads as success.
					String errorMsg = error != null ? (error.getLocalizedMessage() != null ? error.getLocalizedMessage() : error.toString()) : null;
					if(null != errorMsg && "null".equalsIgnoreCase(errorMsg)){ errorMsg = null; }

					// Exceptions thrown by the callback are logged and go no further, so the lines
					// that reset running still run.
					try {
						if(callback != null){
							((ICallback)callback).callback(errorMsg,resultado);
						}
					} catch (Exception e) { CrashUtil.logException(e); }
				}
				
				@Override
				public void onFinish() {
					ImageCoreCommJ.this.hideProgress();

					running = false;
				}
			};

			parametrosEntrada = prepareToSend();
			doGet();
	}

	@Override
	protected Serializable prepareToReceive(String resposta) {
		return null;
	}

	@Override
	protected int getRetryCounter() {
		return 0;
	}

	protected abstract Serializable prepareToReceive(Object resposta);
}
