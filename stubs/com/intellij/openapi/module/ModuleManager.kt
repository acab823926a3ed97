// Stand-in for the IDE's platform API: a project has one module, whose root is the project folder.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project

class ModuleManager(val modules: Array<Module>) {
  companion object {
    suspend fun getInstanceAsync(project: Project): ModuleManager = ModuleManager(arrayOf(Module(project)))
  }
}
