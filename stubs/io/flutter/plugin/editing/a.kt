// Stands in for Flutter's obfuscated editing-package interface `io.flutter.plugin.editing.a`;
// nothing of it is implemented here.
package io.flutter.plugin.editing

interface a
