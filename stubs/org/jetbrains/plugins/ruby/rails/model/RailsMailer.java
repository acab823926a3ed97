// Stand-in for the IDE's Rails support: a mailer class, app/mailers/<path>.rb.
package org.jetbrains.plugins.ruby.rails.model;

import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RubyDeclaration;

public class RailsMailer extends RailsClass {
  RailsMailer(RailsApp app, RubyDeclaration rClass, String path) {
    super(app, rClass, path);
  }
}
