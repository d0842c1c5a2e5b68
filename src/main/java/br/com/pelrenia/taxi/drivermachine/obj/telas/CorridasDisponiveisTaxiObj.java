/*
 * Holds one shared, lazily created record of which pending, scheduled and available rides the
 * driver's app has already seen, so callers can tell new rides from repeats. Pending and scheduled
 * rides are tracked by comparing a single hash with the last one received, while available rides
 * are tracked as a list of ids that is merged with each new batch. A separate bounded list records
 * available rides already viewed, and another records which pending ids were already alerted. All
 * state lives on the instance returned by getInstance, which is the only place the lists are
 * created, so callers must go through it.
 */
package br.com.pelrenia.taxi.drivermachine.obj.telas;

import br.com.pelrenia.taxi.drivermachine.obj.json.CorridasDisponiveisObj.CorridaJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

public class CorridasDisponiveisTaxiObj implements Serializable {
	
	private static final long serialVersionUID = -7504958629926300161L;
	
	/**
	 * The static field is not part of serialized state, so a deserialized copy is a separate
	 * object from the one getInstance returns.
	 */
	private static CorridasDisponiveisTaxiObj instance;
	private Boolean novaCorridaPendente;
	private Boolean novaCorridaProgramada;
	private Boolean novaCorridaDisponivel;
	private ArrayList<String> listaHashDisponivel;
	
	private LinkedList<String> disponiveisVisualizadas;
	
	private String ultHashPendente;
	private String ultHashProgramada;
	
	private String corridasPendentes;
	private String corridasProgramadas;
	
	private CorridaJson [] corridasJson;
	
	private ArrayList<Integer> pendentesAlertadas;
	
	/**
	 * Clears only the stored ride array; hashes, flags and id lists are kept.
	 */
	public void apagar(){
		setCorridasJson(null);
	}
	
	/**
	 * Only this method is synchronized; the lists it creates are plain collections used without
	 * locking elsewhere.
	 */
	public static synchronized CorridasDisponiveisTaxiObj getInstance(){
		if(instance == null){
			instance = new CorridasDisponiveisTaxiObj();
			instance.listaHashDisponivel = new ArrayList<String>();
			// Empty starting hashes mean that a first call with a null or empty hash reports no
			// change.
			instance.ultHashPendente = "";
			instance.ultHashProgramada = "";
			instance.pendentesAlertadas = new ArrayList<Integer>();
			instance.disponiveisVisualizadas = new LinkedList<String>();
		}
		return instance;
	}

	/**
	 * A null hash counts as "", so null and "" are treated as the same value.
	 */
	public boolean addCorridaPendente(String hash) {
		if(hash == null){
			hash = "";
		}
		novaCorridaPendente = !this.ultHashPendente.equals(hash);
		this.ultHashPendente = hash;
		return novaCorridaPendente;
	}
	
	/**
	 * True when the id is not among those recorded by the last trocaPendentes call.
	 */
	public boolean alertaPendente(int id){
		return !pendentesAlertadas.contains(id);
	}
	
	/**
	 * A null array leaves the previous set untouched, while an empty array clears it.
	 */
	public void trocaPendentes(int [] ids){
		if(ids == null){
			return;
		}
		pendentesAlertadas.clear();
		for(int i = 0 ; i < ids.length ; i++){
			pendentesAlertadas.add(ids[i]);
		}
	}
	
	public boolean addCorridaProgramada(String hash) {
		if(hash == null){
			hash = "";
		}
		novaCorridaProgramada = !this.ultHashProgramada.equals(hash);
		this.ultHashProgramada = hash;
		return novaCorridaProgramada;
	}
	
	/**
	 * Adds ids not seen before, then keeps only ids present in the new batch, in stored order.
	 * Example: stored [a, b] and batch [b, c] return [c], and the stored list becomes [b, c]. The
	 * flag is true only when at least one id was new; a null batch clears the list and sets the
	 * flag false.
	 */
	public ArrayList<String> addCorridaDisponivel(CorridaJson [] disponiveis) {
		ArrayList<String> apenasNovas = new ArrayList<String>();
		
		boolean houveAlteracao = false;
		if(disponiveis != null) {
			for (CorridaJson disponivel : disponiveis) {
				if (!this.listaHashDisponivel.contains(disponivel.getId())) {
					houveAlteracao = this.listaHashDisponivel.add(disponivel.getId());
					if(houveAlteracao){
						apenasNovas.add(disponivel.getId());
					}
							
				}
			}
			ArrayList<String> removendoNaoDisponiveis = new ArrayList<String>();
			for (String antigosDisponiveis : this.listaHashDisponivel) {
				for (CorridaJson disponivel : disponiveis) {
					if (antigosDisponiveis.equals(disponivel.getId())) {
						removendoNaoDisponiveis.add(disponivel.getId());
						break;
					}
				}
			}
			this.listaHashDisponivel = removendoNaoDisponiveis;
		} else {
			this.listaHashDisponivel.clear();
		}
		this.novaCorridaDisponivel = houveAlteracao;
		
		return apenasNovas;
	}

	/**
	 * Newest first; past 50 entries the oldest is dropped, and duplicates are not filtered.
	 */
	public void addCorridaDisponivelVisualizada(String id) {
		disponiveisVisualizadas.addFirst(id);
		
		if(disponiveisVisualizadas.size()>50){
			disponiveisVisualizadas.removeLast();
		}
	}
	
	/**
	 * Returns the most recently added id, and throws NoSuchElementException when nothing was
	 * recorded.
	 */
	public String getCorridaDisponivelVisualizada() {
		return disponiveisVisualizadas.getFirst();
	}
	
	public void removeCorridaDisponivelVisualizada(String id) {
		if(disponiveisVisualizadas.isEmpty()) return;
		
		// Removes only the first matching entry, so a duplicated id can still remain.
		this.disponiveisVisualizadas.remove(id);
	}
	
	public boolean isCorridaDisponivelVisualizada(String id){
		return disponiveisVisualizadas.contains(id);
	}
	
	public CorridaJson[] getCorridasJson() {
		return corridasJson;
	}

	public void setCorridasJson(CorridaJson[] corridasJson) {
		this.corridasJson = corridasJson;
	}

	public Boolean getNovaCorridaPendente() {
		return novaCorridaPendente;
	}

	public void setNovaCorridaPendente(Boolean novaCorridaPendente) {
		this.novaCorridaPendente = novaCorridaPendente;
	}

	public Boolean getNovaCorridaProgramada() {
		return novaCorridaProgramada;
	}

	public void setNovaCorridaProgramada(Boolean novaCorridaProgramada) {
		this.novaCorridaProgramada = novaCorridaProgramada;
	}

	public Boolean getNovaCorridaDisponivel() {
		return novaCorridaDisponivel;
	}

	public void setNovaCorridaDisponivel(Boolean novaCorridaDisponivel) {
		this.novaCorridaDisponivel = novaCorridaDisponivel;
	}
	
}
