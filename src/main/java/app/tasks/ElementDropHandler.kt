package app.tasks

/** A channel element that was never delivered goes to the flow's release callback (role 4). */
class ElementDropHandler(private val task: MultiTask, role: Int) : (Any?) -> Unit {
    /**
     * The element is passed as a one-item list; primary must accept a List.
     */
    override fun invoke(element: Any?) {
        (task.primary as (List<Any?>) -> Any?).invoke(listOf(element))
    }
}
