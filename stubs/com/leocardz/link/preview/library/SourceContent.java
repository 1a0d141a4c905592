package com.leocardz.link.preview.library;

/**
 * Stand-in for the link-preview library's page summary type, written for this project from the
 * calls the app makes: the app only names the type (IxdadorApplication's URL-preview cache) and
 * calls none of its members.
 */
public class SourceContent {
}
