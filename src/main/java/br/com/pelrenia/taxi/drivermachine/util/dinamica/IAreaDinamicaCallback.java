/*
 * Declares the map operations on dynamic areas, each keyed by a string tag: draw an area from its
 * vertices, update its factor, or remove it. Each operation has a manual and an automatic variant,
 * and there is one error report carrying a message resource id.
 */
package br.com.pelrenia.taxi.drivermachine.util.dinamica;

/**
 * What AreasDinamicasManager asks the map to do with the areas; valorPercentual is the area's
 * factor.
 */
public interface IAreaDinamicaCallback {

    void onAtualizarArea(String tag, double valorPercentual);

    void onAtualizarAreaAutomatica(String tag, double valorPercentual);

    void onDesenharArea(String tag, double[][] vertices, double valorPercentual);

    void onDesenharAreaAutomatica(String tag, double[][] vertices, double valorPercentual);

    void onRemoverArea(String tag);

    void onRemoverAreaAutomatica(String tag);

    void onError(int mensagemResId);
}
