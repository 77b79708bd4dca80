/*
 * Registers ComponentContentProvider's behaviour under this package without adding or overriding
 * anything.
 */
package com.obvilix.ctmy.dao;

import com.calbedor.component.dao.ComponentContentProvider;

public class DownloadProvider extends ComponentContentProvider{}
