/*
 * A bottom sheet dialog that lists a route. It keeps the RotaAdapter given at construction and
 * binds it to a vertical RecyclerView each time it is shown, and it can be cancelled with back or
 * an outside tap.
 */
package br.com.pelrenia.taxi.drivermachine.taxista;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.taxista.adapters.RotaAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class RotaBottomSheet extends BottomSheetDialog {

    private final RotaAdapter rotaAdapter;
    private final Context ctx;

    public RotaBottomSheet(@NonNull Context context, RotaAdapter rotaAdapter) {
        super(context, R.style.CustomBottomSheetDialogTheme);
        this.rotaAdapter = rotaAdapter;
        this.ctx = context;
    }

    @Override
    public void show() {

        // Layout, cancel rules and adapter are set in show rather than in the constructor, so
        // every show call rebuilds the content before super.show displays it.
        setContentView(R.layout.rota_bottom_sheet);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        RecyclerView rvRota = findViewById(R.id.rvRota);
        rvRota.setLayoutManager(new LinearLayoutManager(ctx));
        rvRota.setAdapter(rotaAdapter);

        super.show();
    }

}
