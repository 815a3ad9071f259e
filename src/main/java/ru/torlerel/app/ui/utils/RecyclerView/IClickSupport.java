package ru.torlerel.app.ui.utils.RecyclerView;

public interface IClickSupport {
    /**
     * Told of a tap on a row of a ClickSupportAdapter, with the row's holder and adapter position.
     */
    interface IAdapterClickListener {
        void onClick(ClickSupportViewHolder holder, int position);
    }
}
