package types

/**
 * The kinds of server items: the search name sent as itemsType and the class code ("cls") that
 * items carry in replies. The one item-type enum of the app; the other packages' ItemType and
 * ItemType2 imports name it.
 */
enum class ItemType(val type: String, private val code: Int) {
    USER("user", 1),
    AVL_UNIT("avl_unit", 2),
    AVL_UNIT_GROUP("avl_unit_group", 3),
    AVL_RESOURCE("avl_resource", 4);

    fun code(): Int = code
}
