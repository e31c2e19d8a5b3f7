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
 * Handles swipe gestures on rows of a MarcajeAdapter list. Only each row's foreground CardView is
 * moved and drawn through the default ItemTouchHelper UI util, so whatever lies behind it in the
 * row shows as the card slides away. When a swipe completes, it is passed to the SwipeListener
 * along with the row's adapter position. getSwipeDirs returns 0 for a row that isSwipeable
 * rejects, and ItemTouchHelper then does not let that row be swiped.
 */
public class SwipeTouchCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Receives each completed swipe. It is not null-checked, so a null listener fails on the first
     * swipe.
     */
    private SwipeListener listener;

    public interface SwipeListener {
        /**
         * position is the adapter position at the moment of the swipe, which the listener can use
         * to find the Punch.
         */
        void onSwipedAt(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    public SwipeTouchCallback(int dragDirs, int swipeDirs, SwipeListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Reports every move as accepted. This only takes effect if dragDirs passed to the
        // constructor is non-zero.
        return true;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // A null holder arrives when the selection ends, and nothing is done for it here.
        if(viewHolder != null) {
            // Every row that reaches this cast must be a MarcajeViewHolder. A header cannot reach
            // it, because getSwipeDirs keeps headers from being selected.
            CardView foregroundView = ((MarcajeAdapter.MarcajeViewHolder) viewHolder).foreground;
            ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Resets the foreground card's translation once the gesture ends or the swipe is
        // cancelled.
        CardView foregroundView = ((MarcajeAdapter.MarcajeViewHolder) viewHolder).foreground;
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onSwipedAt(viewHolder, direction,viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        CardView foregroundView = ((MarcajeAdapter.MarcajeViewHolder) viewHolder).foreground;
        // Passes dX and dY to the foreground card only, so the row container itself stays in
        // place.
        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView,foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        CardView foregroundView = ((MarcajeAdapter.MarcajeViewHolder) viewHolder).foreground;
        ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public int convertToAbsoluteDirection(int swipeDir,int layoutDirection){
        // Only delegates to the superclass, so the direction passed to onSwiped already takes the
        // layout direction into account.
        return super.convertToAbsoluteDirection(swipeDir,layoutDirection);
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder){
        // Items that can't be swiped get no movement
        if (!isSwipeable(recyclerView, viewHolder)) return 0;
        return super.getSwipeDirs(recyclerView,viewHolder);
    }

    private boolean isSwipeable(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The header check comes before the Punch cast of the adapter item.
        if(viewHolder instanceof MarcajeAdapter.HeaderMarcajeViewHolder) return false;
        int position = viewHolder.getAdapterPosition();
        Punch punch = (Punch) ((MarcajeAdapter)recyclerView.getAdapter()).getItem(position);
        // A punch without an id cannot be swiped.
        if(punch.getId() == null) return false;
        // A punch with no justificante status, or one marked RECHAZADO, can be swiped. Any other
        // status blocks the swipe, and a status that is not a ResponseStatus name makes valueOf
        // throw IllegalArgumentException.
        return punch.getEstadoJustificante() == null || ResponseStatus.valueOf(punch.getEstadoJustificante()) == ResponseStatus.RECHAZADO;
    }
}
