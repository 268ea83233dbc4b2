/*
 * Subclasses FileProvider without changes, giving the app a provider class of its own.
 */
package com.dorvofen.app.hapu.util;

import androidx.core.content.FileProvider;

public class HaPuFileProvider extends FileProvider {
}
