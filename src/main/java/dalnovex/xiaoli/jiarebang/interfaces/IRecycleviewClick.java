package dalnovex.xiaoli.jiarebang.interfaces;

/** Row clicks of a RecyclerView adapter, by adapter position. */
public interface IRecycleviewClick {
    void onItemClick(int position);

    void onItemLongClick(int position);
}
