package app.helpers;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Triggers loadMore once visibleItemCount plus firstVisibleItem reaches totalItemCount, e.g. 10
 * visible from position 40 of 50.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy){
        super.onScrolled(view, dx, dy);
        //Establecemos los valores del layout
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        //Desactivar la carga si hemos llegado al final del listado de ítems
        if (!isLastPage() && !isLoading()){
            //Si estás en el último elemento carga más cosas.
            if ((visibleItemCount + firstVisibleItem >= totalItemCount) && firstVisibleItem >= 0) {
                //Carga más cosas.
                loadMore();
            }
        }
    }

    /**
     * isLoading should report true from the moment loadMore starts, or each further scroll event
     * calls it again.
     */
    protected abstract void loadMore();
    public abstract boolean isLastPage();
    public abstract boolean isLoading();
}
