/*
 * Caches Brazilian states (UFs) and their cities in static maps that asynchronous service calls
 * fill, and converts between names, ids, postal-code ranges and coordinates. setListaUFs must
 * complete first, because most of the other lookups return null, "" or an empty array while
 * listaUFs is empty. setCidadesFromUF loads a state's cities at most once per cached state, and
 * getCidadeIDFromTextos starts that load and polls for it. All callers share the same maps.
 */
package br.com.pelrenia.taxi.drivermachine.util;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.gps.GPSDataObj;
import br.com.pelrenia.taxi.drivermachine.mapa.ICallbackAddress;
import br.com.pelrenia.taxi.drivermachine.obj.json.CidadeObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.UFObj;
import br.com.pelrenia.taxi.drivermachine.obj.telas.EnderecoObj;
import br.com.pelrenia.taxi.drivermachine.servico.CidadeService;
import br.com.pelrenia.taxi.drivermachine.servico.UFService;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;
import br.com.pelrenia.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EnderecoUtil {
	
	/**
	 * Keyed by state abbreviation (sigla). setCidadesFromUF and the lookups use the same key.
	 */
	private static HashMap<String, UFObj.UFJson> listaUFs = new HashMap<>();
	private static HashMap<String, CidadeObj.CidadeJson[]> listaCidadesPorUF = new HashMap<>();
	/**
	 * Stays empty until setListaUFs reads the ufs_cep array, so getUFByCEP returns "" before that.
	 */
	private static String [] ufs_ceps = new String[]{};
	
	
	public static UFService setListaUFs(final Context context,
			final boolean showProgress, final ICallback callback_) {
		if(context == null) return null;
		ufs_ceps = context.getResources().getStringArray(R.array.ufs_cep);
		UFService service = new UFService(context, new ICallback() {
			
			@Override
			public void callback(String erro, Serializable resultado) {
				// A null result neither touches the cache nor notifies callback_. An unsuccessful
				// response keeps the previous map and still notifies.
				if(resultado != null){
					UFObj response = (UFObj) resultado;
					if(response.isSuccess()){
						listaUFs.clear();
						for(UFObj.UFJson uf : response.getResponse())
							listaUFs.put(uf.getSigla(), uf);
					}
					if(callback_ != null)
						callback_.callback(null, null);
				}	
			}
		});
		final UFObj request = new UFObj();
		service.setShowProgress(showProgress);
		service.enviar(request);
		return service;
	}
	
	public static void setListaUFs(final Context context) {
		setListaUFs(context, false, null);
	}

	public static CidadeObj.CidadeJson[] getCidadesFromUF(String uf) {
		return listaCidadesPorUF.get(uf);
	}
	
	public static CidadeService setCidadesFromUF(final Context context, final String uf, final ICallback callback) {
		CidadeService service = null;
		// Returns null without sending a request, and without calling the callback, when the
		// context, the state or the UF cache is missing, or when the state's cities are already
		// cached.
		if(context == null || Util.ehVazio(uf) || listaUFs.size() == 0) return service;
		if(!listaUFs.containsKey(uf)) return service;
		if(listaCidadesPorUF.containsKey(uf)) return service;
		
		service = new CidadeService(context, new ICallback() {
			
			@Override
			public void callback(String erro, Serializable resultado) {
				if(resultado != null){
					CidadeObj response = (CidadeObj) resultado;
					if(response.isSuccess())
						listaCidadesPorUF.put(uf, response.getResponse());
				}
				// Called for every outcome, including failure, so callers must check the cache
				// again rather than assume it was filled.
				if(callback != null)
					callback.callback(null, null);
			}
		});
		service.setShowProgress(false);
		final CidadeObj request = new CidadeObj();
		request.setUf_id(listaUFs.get(uf).getId());
		service.enviar(request);
		return service;
	}
	
	public static String getCidadeIDFromTextos(Context ctx, String nomeCidade, String nomeUF) {
		if(listaUFs.size() == 0) return null;
		if(Util.ehVazio(nomeCidade)) return null;
		if(Util.ehVazio(nomeUF)) return null;
		// Blocks the calling thread, checking once per second for up to 20 rounds, or about 20
		// seconds. An exception during the sleep ends the wait, and the method then returns null
		// if the cities are still missing.
		if(!listaCidadesPorUF.containsKey(nomeUF)){
			setCidadesFromUF(ctx, nomeUF, null);
			int tempoEspera = 20;
			boolean naoCarregou = true;
			while (naoCarregou && tempoEspera > 0) {
				naoCarregou 
					= listaCidadesPorUF.get(nomeUF) == null;
				try {
					if(naoCarregou)
						Thread.sleep(1 * 1000); // Aguarda 1 segundo
				} catch (Exception e) {
					tempoEspera = 0;
				}
				tempoEspera--;
			}

			if(naoCarregou) return null;
		}
		CidadeObj.CidadeJson[] cidades = listaCidadesPorUF.get(nomeUF);
		if(cidades == null || cidades.length == 0) return null;
		// Matching ignores letter case only, so accents and spacing must match the service's city
		// name exactly.
		nomeCidade = nomeCidade.toUpperCase();
		for (CidadeObj.CidadeJson cidade : cidades) {
			if(nomeCidade.equals(cidade.getNome_cidade().toUpperCase()))
				return cidade.getId();
		}
		return null;
	}

	public static String getIdFromUF(String uf) {
		if(listaUFs.size() == 0) return null;
		return listaUFs.get(uf) != null ? listaUFs.get(uf).getId() : null;
	}

	public static String[] getStringArrayUFs() {
		if(listaUFs.size() == 0) return new String[]{};
		String[] ufs = new String[listaUFs.size()];
		int index = 0;
		for(Map.Entry<String, UFObj.UFJson> item: listaUFs.entrySet()){
			ufs[index] = item.getKey() + " - " + item.getValue().getNome();
			index++;
		}
		Arrays.sort(ufs);
		return ufs;
	}

	public static void buscarCoordenadasFromEndereco(Context ctx, String logradouro, String numero, String bairro, String cidade, ICallback callback) {
		// Empty parts are skipped, so for example "Rua A", "", "Centro", "X" becomes "Rua A,
		// Centro, X".
		final String end = logradouro + (!Util.ehVazio(numero) ? ", " + numero : "")
				+ (!Util.ehVazio(bairro) ? ", " + bairro : "") + (!Util.ehVazio(cidade) ? ", " + cidade : "");
		LocationGooglePlayRetriever.getInstance(ctx).getEndereco(ctx, end, new ICallbackAddress() {
			@Override
			public void callback(EnderecoObj endereco) {
				if(endereco != null){
					// The GPSDataObj constructor receives longitude first, then latitude.
					GPSDataObj gps = new GPSDataObj(endereco.getLng(), endereco.getLat());
					callback.callback(null, gps);
				}else
					callback.callback(null, null);
			}
		});
	}

	public static String getUFByCEP(String cep) {
		cep = Util.apenasAlfanumericos(cep);
		try{
			int icep = Integer.parseInt(cep);
			for(String uf_cep: ufs_ceps){
				// Each entry holds a minimum, a maximum and a UF separated by "/", and the first
				// range that contains the number wins. Any parse error, including in the input,
				// makes the method return "".
				String [] UFs_faixa_de_cep = uf_cep.split("/");
				int menor_cep = Integer.parseInt(UFs_faixa_de_cep[0]);
				int maior_cep = Integer.parseInt(UFs_faixa_de_cep[1]);
				if(icep >= menor_cep && icep <= maior_cep)
					return UFs_faixa_de_cep[2];
			}
		}catch(Exception e){}
		return "";
	}

	public static String getUFFromAdministrativeArea(String administrativeArea) {
		if(Util.ehVazio(administrativeArea)) return "";
		String uf = "";
		// Compares full state names, upper-cased with the Brazil locale. It returns "" when no
		// cached state matches, including when the cache is empty.
		String area = administrativeArea.toUpperCase(Util.getBrasilLocale());
		Set<String> keys = listaUFs.keySet();
		for(String key: keys){
			if(area.equals(listaUFs.get(key).getNome().toUpperCase(Util.getBrasilLocale()))) {
				uf = key;
				break;
			}
		}
		return uf;
	}
}
