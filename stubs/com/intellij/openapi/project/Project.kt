// Stand-in for the IDE: a project is its base folder and holds its services.
package com.intellij.openapi.project

class Project(val basePath: String) {
    val services = HashMap<Class<*>, Any>()

    inline fun <reified T : Any> service(make: () -> T) = services.getOrPut(T::class.java, make) as T
}
