#!/bin/bash
# Build step (pom.xml, generate-resources): fetches the docsify site's scripts and styles by package
# name from the npm registry into the classpath root given as $1. Nothing fetched is committed.
set -e
out=$1
[ -f "$out/docsify.min.js" ] && [ -f "$out/prism-properties.min.js" ] && exit 0
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
(cd "$work" && npm pack --silent docsify@4.13.1 prismjs@1.30.0 >/dev/null \
  && for f in *.tgz; do mkdir "${f%%-[0-9]*}" && tar -xzf "$f" -C "${f%%-[0-9]*}" --strip-components=1; done)
mkdir -p "$out"
cp "$work/docsify/lib/docsify.min.js" "$work/docsify/lib/plugins/search.min.js" "$work/docsify/lib/themes/vue.css" "$out/"
for l in java sql json bash properties; do cp "$work/prismjs/components/prism-$l.min.js" "$out/"; done
