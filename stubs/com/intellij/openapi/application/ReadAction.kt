// Stand-in for the IDE's platform API. Nothing here writes to the project while a tool runs, so a
// read action just runs its block.
package com.intellij.openapi.application

suspend fun <T> readAction(action: () -> T): T = action()
