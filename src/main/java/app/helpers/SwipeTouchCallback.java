package app.helpers;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valtevel.lupe.models.Punch;
import com.valtevel.lupe.ui.adapters.MarcajeAdapter;
import com.valtevel.lupe.utils.ResponseStatus;

/**
 * Swipes the foreground card of MarcajeAdapter rows and reports it to a SwipeListener; holders are
 * cast to MarcajeAdapter.MarcajeViewHolder, so other holder types throw ClassCastException.
 */
public class SwipeTouchCallback extends ItemTouchHelper.SimpleCallback {

    private SwipeListener listener;

    public interface SwipeListener {
        void onSwipedAt(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    public SwipeTouchCallback(int dragDirs, int swipeDirs, SwipeListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean z(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void B(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        if(viewHolder != null) {
            CardView foregroundView = ((MarcajeAdapter.MarcajeViewHolder) viewHolder).foreground;
            // Only the foreground card is handed to the default UI util; the rest of the row view
            // is not passed.
            ItemTouchHelper.Callback.getDefaultUIUtil().b(foregroundView);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        CardView foregroundView = ((MarcajeAdapter.MarcajeViewHolder) viewHolder).foreground;
        ItemTouchHelper.Callback.getDefaultUIUtil().a(foregroundView);
    }

    @Override
    public void C(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onSwipedAt(viewHolder, direction,viewHolder.j());
    }

    @Override
    public void v(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        CardView foregroundView = ((MarcajeAdapter.MarcajeViewHolder) viewHolder).foreground;
        ItemTouchHelper.Callback.getDefaultUIUtil().d(c, recyclerView,foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void w(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        CardView foregroundView = ((MarcajeAdapter.MarcajeViewHolder) viewHolder).foreground;
        ItemTouchHelper.Callback.getDefaultUIUtil().c(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public int convertToAbsoluteDirection(int swipeDir,int layoutDirection){
        return super.convertToAbsoluteDirection(swipeDir,layoutDirection);
    }

    @Override
    public int E(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder){
        // Items that can't be swiped get no movement
        if (!isSwipeable(recyclerView, viewHolder)) return 0;
        return super.E(recyclerView,viewHolder);
    }

    /**
     * Headers and punches without an id never swipe; others swipe only with no status or a
     * RECHAZADO status.
     */
    private boolean isSwipeable(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if(viewHolder instanceof MarcajeAdapter.HeaderMarcajeViewHolder) return false;
        int position = viewHolder.j();
        // The adapter must be a MarcajeAdapter whose item at this position is a Punch.
        Punch punch = (Punch) ((MarcajeAdapter)recyclerView.getAdapter()).getItem(position);
        if(punch.getId() == null) return false;
        // valueOf throws IllegalArgumentException for a status that is not a ResponseStatus
        // constant name.
        return punch.getStatus() == null || ResponseStatus.valueOf(punch.getStatus()) == ResponseStatus.RECHAZADO;
    }
}
