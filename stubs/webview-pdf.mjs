// Stand-in for the WebView's JavaScript engine under the Robolectric host: does what assets/pdftotext/convert.html does, with the same pdf.js, under Node.
// Usage: node stubs/webview-pdf.mjs <path or URL>; prints the text, or the error on stderr with exit code 1.
import { readFile } from 'node:fs/promises';
import * as pdfjsLib from '../node_modules/pdfjs-dist/legacy/build/pdf.mjs';

async function extract(path) {
    const data = /^https?:/.test(path)
        ? new Uint8Array(await (await fetch(path)).arrayBuffer())
        : new Uint8Array(await readFile(path.replace(/^file:\/\//, '')));
    // verbosity 0: pdf.js warnings would otherwise go to stdout, which carries the text
    const pdf = await pdfjsLib.getDocument({ data, verbosity: 0 }).promise;
    const pages = [];
    for (let i = 1; i <= pdf.numPages; i++) {
        const content = await (await pdf.getPage(i)).getTextContent();
        pages.push(content.items.map(item => item.str + (item.hasEOL ? '\n' : '')).join(''));
    }
    return pages.join('\n').trim();
}

extract(process.argv[2])
    .then(text => process.stdout.write(text))
    .catch(error => { process.stderr.write(String(error)); process.exit(1); });
