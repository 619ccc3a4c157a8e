package com.dravanix.app.shelf;

/** Sizes of the shelf's covers, shared by the renderer and the sprites. */
class BookImageCache {
	/** Width over height of the GL surface. */
	static float aspectRatio = 1f;
	/** Half the height of a cover in scene units at scale 1. */
	static float defaultZoom = 1f;
}
