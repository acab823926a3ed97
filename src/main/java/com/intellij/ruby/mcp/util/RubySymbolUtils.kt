/*
 * Builds a RubySymbolInfo for a Ruby element from a project-relative path and its start offset
 * converted to 1-based line and column, or returns null when the document or relative path is
 * unavailable.
 */
package com.intellij.ruby.mcp.util

import com.intellij.mcpserver.util.getProjectDirectory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.util.startOffset
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN

internal fun getRelativePathInProject(project: Project, file: VirtualFile): String? {
  val projectDir = project.getProjectDirectory()
  // Files outside the project directory get no relative path.
  if (!file.toNioPath().startsWith(projectDir)) return null
  return runCatching { projectDir.relativize(file.toNioPath()) }
    .getOrNull()?.toString()
}

internal fun getSymbolInfo(project: Project, file: VirtualFile, item: RElementWithFQN): RubySymbolInfo? {
  val document = FileDocumentManager.getInstance().getDocument(file) ?: return null
  val offset = item.startOffset
  val filePath = getRelativePathInProject(project, file) ?: return null
  val line = document.getLineNumber(offset)
  val column = offset - document.getLineStartOffset(line)
  return RubySymbolInfo(item.getFQNWithNesting().toString(), filePath, line + 1, column + 1)
}
