// A kind of another version of the app that R8 had merged into SessionActionTask (a route
// selector's listener removal): nothing in this tree constructs it and RouteSelector exists
// nowhere. Moved here unchanged from SessionActionTask.kt; kept out of the build (not-built.txt).
package unnamed

            1 -> {
                val selector = first as RouteSelector
                val route = second as LocalRoute
                selector.listeners.remove(route)
                return Unit
            }
