// Stands in for Flutter's renderer (its texture registry), which a plug-in binding only holds.
package io.flutter.embedding.engine.renderer

class RendererBridge
